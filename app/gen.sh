#!/usr/bin/env bash
# Generates the AIDL interfaces (Debian's aidl) and R with the resource apk (Debian's aapt), and writes the test
# config through which Robolectric finds that apk. Arguments: the src dir, the target dir, the unpacked AARs' dir.
set -euo pipefail
src=$1 target=$2 aar=$3
gen=$target/generated-sources
rm -rf "$gen/aidl" "$gen/r"
mkdir -p "$gen/aidl" "$gen/r" "$target/test-classes/com/android/tools"

# Only the files that declare an interface; a parcelable declaration is found through -I.
for f in $(grep -lE '^\s*(oneway\s+)?interface\s' -r "$src/main/aidl" || true); do
    aidl --lang=java -I "$src/main/aidl" -o "$gen/aidl" "$f"
done

# R for the plug-in and for each support library with resources (RecyclerView reads its own R when inflated).
res=() pkgs=()
for d in "$aar"/*/; do
    [ -d "$d/res" ] || continue
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$src/main/AndroidManifest.xml" -S "$src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=co.galrilor.android.plugin.race
CONF
