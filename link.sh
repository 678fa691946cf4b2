#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven copied into target/aar (their
# classes into target/classes, or target/test-classes for test-only ones), then links the app's
# resources over theirs with Debian's aapt: R.java for the app and each library package that reads
# an R (androidx.core's R.java is in src), and target/app.ap_, the resource package Robolectric reads.
set -euo pipefail
top=$(pwd)
t=$top/target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  x=$t/aar/x/$name
  mkdir -p "$x"
  (cd "$x" && jar xf "$aar")
  out=$t/test-classes
  if [ -e "$t/aar/main/$name.aar" ]; then
    out=$t/classes
    [ -d "$x/res" ] && res+=(-S "$x/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
    [ "$pkg" != androidx.core ] && pkgs+=("$pkg")
  fi
  if [ -f "$x/classes.jar" ]; then (cd "$out" && jar xf "$x/classes.jar"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/app.ap_"
