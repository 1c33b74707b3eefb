#!/usr/bin/env bash
# Builds the assets (src/main/assets and the dictionary WordWeb.zip, made from
# src/main/data/dictionary.sql), compiles the app's resources with every AAR's resources into
# target/resources.ap_ and R.java, and writes the file that tells Robolectric where they are.
# Usage: aapt.sh <aar dir> <gen dir> <target dir> <framework-res.apk>
set -euo pipefail
aar=$1 gen=$2 target=$3 framework=$4
args=() packages=()
for dir in "$aar"/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
assets="$target/assets"
rm -rf "$assets" "$target/WordWeb.db"
mkdir -p "$assets"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$assets"; fi
sqlite3 "$target/WordWeb.db" < src/main/data/dictionary.sql
(cd "$target" && zip -qj "assets/WordWeb.zip" WordWeb.db)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A "$assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
{
    echo "android_resource_apk=$(realpath "$target/resources.ap_")"
    echo "android_merged_manifest=$(realpath src/main/AndroidManifest.xml)"
    echo "android_merged_assets=$(realpath "$assets")"
} > "$config/test_config.properties"
