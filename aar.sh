#!/bin/sh
# Run by Maven before compiling: unpacks the AARs' classes, builds R and res.apk with aapt, compiles R and stubs/com.
set -e
cd target
cp=$(tr : '\n' < cp.txt)
mkdir -p aar r classes
for a in $(echo "$cp" | grep '\.aar$'); do
    unzip -qo "$a" classes.jar -d aar
    unzip -qo aar/classes.jar -d classes
    case $a in *appcompat-v7*) unzip -qo "$a" 'res/*' -d appcompat;; esac
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res -S appcompat/res \
    -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages android.support.v7.appcompat -F res.apk
javac -nowarn -encoding UTF-8 -d classes -cp "$(echo "$cp" | grep android-all)" $(find r ../stubs/com -name '*.java')
