#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (main ones into target/classes, test-only ones into
# target/test-classes) and runs aapt once: R.java for the app and each library, and the
# resources apk that Robolectric reads.
set -euo pipefail
target=$1
unpack() { # aar folder, unpack folder, classes folder
    mkdir -p "$2" "$3"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$2/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then
                unzip -q -o "$jar" -x 'META-INF/*' -d "$3" || [ $? = 11 ] # 11: no META-INF
            fi
        done
    done
}
unpack "$target/aars" "$target/aar" "$target/classes"
unpack "$target/test-aars" "$target/test-aar" "$target/test-classes"

res=(-S src/main/res)
packages=()
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/aapt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res[@]}" -J "$target/generated-sources/aapt" \
    --extra-packages "$extra" -F "$target/resources.ap_"
