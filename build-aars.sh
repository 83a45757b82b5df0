#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks each AAR that copy-dependencies left in target/aars
# (classes into target/classes, test-scope ones into target/test-classes) and links the app's
# resources over the AARs' with Debian's aapt into target/resources.ap_ and the R classes.
set -euo pipefail
cd target
rm -rf aar generated-sources/r
mkdir -p aar generated-sources/r classes test-classes
res=()
for f in aars/*/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    out=classes
    [[ $f == aars/test/* ]] && out=test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:com.software.shell.fab \
    -J generated-sources/r -F resources.ap_
