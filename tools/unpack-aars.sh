#!/usr/bin/env bash
# Explodes every AAR that maven-dependency-plugin copied into TARGET/aar: its classes (classes.jar
# and libs/*.jar) go into TARGET/classes, its res/, R.txt and manifest into TARGET/aar-res/NAME.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar-res"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar-res/$name"
  rm -rf "$out" && mkdir -p "$out"
  unzip -q -o "$aar" -d "$out" -x 'jni/*' 'assets/*' 'proguard.txt' 'lint.jar' 'annotations.zip' 'public.txt'
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*'
  done
  rm -rf "$out/classes.jar" "$out/libs"
done
