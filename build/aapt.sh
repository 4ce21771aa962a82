#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (and target/test-aars for tests), then makes
# R for the app's packages and every library that has resources, and the resource apk that
# Robolectric reads, with one aapt run so that all ids agree. $1: Android's framework-res.apk.
set -e
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
packages=sk.zalranix.appenlogger
for a in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    [ -f "$a" ] || continue
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    into=$t/classes
    case $a in "$t"/test-aars/*) into=$t/test-classes ;; esac
    [ -f "$d/classes.jar" ] && (cd "$into" && jar xf "$d/classes.jar")
    case $a in "$t"/test-aars/*) continue ;; esac
    if [ -d "$d/res" ]; then
        # aapt v1 reads no <id name="x"/>
        find "$d/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" "${res[@]}" \
    --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.ap_"
