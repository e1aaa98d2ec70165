#!/bin/bash
# Run by Maven in generate-sources. Maven puts no aar on a classpath, so this unpacks the classes
# of the aars that it copied into target/aars, and makes R and the resource apk with Debian's aapt.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar
res=()
pkgs=()
for aar in $t/aars/main/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs+=("$pkg")
    # The androidx aars' attributes clash with the support library's: their R classes are made,
    # their resources are left out.
    if [ -d "$d/res" ] && [[ $pkg != androidx.* ]]; then
        res+=(-S "$d/res")
    fi
done
# Test-only aars (Robolectric's androidx.test ones) go to the test classes.
for aar in $t/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] && continue
    unzip -p "$aar" classes.jar > $t/aar/test.jar
    unzip -qo $t/aar/test.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/resources.ap_ -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
