#!/bin/bash
cd /work/main
mkdir -p /tmp/bo
P=bo-pending/002_dan/src/main/java/dan/stammdaten/businessObjects
/work/tools/jc /tmp/out-bo-l 2>&1 | grep -oE "^\S+\.java:[0-9]+: error" | cut -d: -f1 | sort -u > /tmp/bo/before.txt
moved=""
for n in "$@"; do
  src=$(ls $P/$n.java $P/util/$n.java 2>/dev/null | head -1)
  [ -z "$src" ] && { echo "missing $n"; continue; }
  dst=${src#bo-pending/}
  [ -e "$dst" ] && { echo "exists $dst"; continue; }
  mv $src $dst; moved="$moved $dst"
done
/work/tools/jc /tmp/out-bo-l > /tmp/bo/after-full.txt 2>&1
grep -oE "^\S+\.java:[0-9]+: error" /tmp/bo/after-full.txt | cut -d: -f1 | sort -u > /tmp/bo/after.txt
new=$(comm -13 /tmp/bo/before.txt /tmp/bo/after.txt | grep -v "^stubs/")
echo "new error files: $new"
if [ -n "$new" ]; then
  grep -A2 "error" /tmp/bo/after-full.txt | grep -F "$new" -A2 | head -20
  for d in $moved; do mv $d bo-pending/$d; done; echo "rolled back"
else echo "landed: $(echo $moved | wc -w)"; fi
