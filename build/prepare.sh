#!/usr/bin/env bash
# generate-sources step: puts the AARs' classes on the class path, makes R and the resources apk
# with aapt, and gathers src/main/java less the files that sources-not-built.txt lists.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target

unpack() { # AAR, destination folder
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qqo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  rm -rf "$tmp"
}

mkdir -p $t/classes $t/test-aar-classes $t/aar-res
packages=()
res=()
for aar in $t/aars/*.aar; do
  unpack "$aar" $t/classes
  name=$(basename "$aar" .aar)
  mkdir -p $t/aar-res/$name
  unzip -qo "$aar" 'res/*' AndroidManifest.xml -d $t/aar-res/$name 2>/dev/null || true
  [ -d $t/aar-res/$name/res ] && res+=(-S $t/aar-res/$name/res)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-res/$name/AndroidManifest.xml | head -1)")
done
for aar in $t/aars-test/*.aar; do
  [ -f "$t/aars/$(basename "$aar")" ] || unpack "$aar" $t/test-aar-classes
done

mkdir -p $t/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$extra"
# aapt writes a Manifest class of its own for the declared permission; the project's Manifest.java stays.
rm -f $t/generated-sources/r/com/welvano/civilServantsTest/Manifest.java

rm -rf $t/main-src && mkdir -p $t/main-src
grep -v '^\s*\(#\|$\)' sources-not-built.txt | sed 's/\s.*//' > $t/not-built.lst || true
tar -C src/main/java -cf - --exclude-from=$t/not-built.lst . | tar -C $t/main-src -xf -
