#!/usr/bin/env bash
# Compiles all of src/main/java and stubs/ apart from the build and prints the errors counted per package and
# per file. Never fails. Run: mvn -B -Pfull-compile process-classes (once; later runs may call this script
# alone, with FC_OUT naming another output folder).
set -u
out=${FC_OUT:-target/full-compile}; rm -rf "$out"; mkdir -p "$out/classes"
cp="target/classes:$(cat target/classpath.txt)"
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null \
  | grep -v -F -f <(sed -n 's#.*<exclude>\(.*\)</exclude>.*#src/main/java/\1#p' pom.xml | sed 's#\*\*$##') > "$out/sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -proc:none -implicit:none -d "$out/classes" \
  -cp "$cp" @"$out/sources.txt" > "$out/errors.txt" 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error:' "$out/errors.txt" | cut -d: -f1 > "$out/error-files.txt"
echo "== errors per package =="
sed -E 's#^(src/main/java|stubs)/##; s#/[^/]*$##' "$out/error-files.txt" | sort | uniq -c | sort -rn
echo "== errors per file =="
sort "$out/error-files.txt" | uniq -c | sort -rn
echo "== total: $(wc -l < "$out/error-files.txt") errors in $(sort -u "$out/error-files.txt" | wc -l) files (full log: $out/errors.txt) =="
exit 0
