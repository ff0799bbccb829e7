#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every unpacked AAR on the class
# path (target/classes) and packages the app's manifest, res and assets with Debian's aapt into
# target/dalvalor.apk, the package Robolectric reads, writing the libraries' R classes beside it.
set -euo pipefail
aar_dir=$1 target=$2 framework=$3
main=$(cd "$(dirname "$0")/../main" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$aar_dir"/*.aar; do
  lib=${aar%.aar}
  if [ ! -d "$lib" ]; then
    mkdir -p "$lib" && (cd "$lib" && jar xf "$aar")
    # Debian's aapt predates the <id/> shorthand and its framework predates android:lStar.
    [ -d "$lib/res" ] && find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
  fi
  if [ -f "$lib/classes.jar" ] && [ ! "$target/classes/.aar-stamp" -nt "$aar" ]; then
    (cd "$target/classes" && jar xf "$lib/classes.jar")
  fi
  [ -d "$lib/res" ] && res_args+=(-S "$lib/res")
  if [ -s "$lib/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)")
  fi
done
touch "$target/classes/.aar-stamp"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res_args[@]}" \
  -A "$main/assets" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/dalvalor.apk"
# The app's own R.java is kept in src/main/java with the same ids (res/values/public.xml).
rm -f "$target/generated-sources/r/com/dalvalor/app/R.java"
