#!/usr/bin/env bash
# Run by Maven (exec plugin): unpacks the AARs that dependency:copy-dependencies copied, puts their
# classes on the class path and, for "main", links the resources with aapt into R and resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD/target
if [ "$1" = main ]; then files=$root/aar-files; out=$root/classes; else files=$root/aar-test-files; out=$root/test-classes; fi
mkdir -p "$out" "$root/aar"
for f in "$files"/*.aar; do
  d=$root/aar/$(basename "$f" .aar)
  [ -d "$d" ] && continue # a main AAR is listed again among the test ones
  mkdir -p "$d" && (cd "$d" && jar xf "$f")
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
  [ -d "$d/res" ] || continue
  # aapt1 reads aapt2's res only after these three rewrites
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
done
[ "$1" = main ] || exit 0
res=() pkgs=()
for f in "$files"/*.aar; do
  d=$root/aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$root/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$root/generated-sources/r" -F "$root/resources.ap_"
