#!/bin/bash
# Compiles the tree (as /work/tools/jc) plus the staged files of all *-pending folders (
# a staged file replaces the tree file of the same path) plus the first-commit files of the knot, and
# counts the errors per file. Usage: bash gui-pending/knot-compile.sh [more first-commit files]
cd /work/main
EXCL=$(sed -n '/EXCLUDES-BEGIN/,/EXCLUDES-END/p' pom.xml | grep -oE '<exclude>[^<]+</exclude>' | sed -E 's#</?exclude>##g')
KNOT=$(grep -v '^#' gui-pending/knot.txt)
python3 - $KNOT "$@" > /tmp/knot.list <<PY
import os, re, sys
excl = set("""$EXCL""".split())
roots = ['001_dan', '002_dan', '003_project', '004_reporter', 'stubs']
m = {}
for o in [''] + sorted(d for d in os.listdir('.') if d.endswith('-pending')):
    for r in roots:
        base = os.path.join(o, r, 'src/main/java')
        for d, _, fs in os.walk(base):
            for f in fs:
                p = os.path.join(d, f)
                rel = p[len(base) + 1:]
                if f.endswith('.java') and not re.search(r'\.[0-9]+\.java$', f) and (o or rel not in excl):
                    m[os.path.join(r, 'src/main/java', rel)] = p
for a in sys.argv[1:]:
    m[a] = a
print('\n'.join(sorted(m.values())))
PY
rm -rf /tmp/knot-out; mkdir -p /tmp/knot-out
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d /tmp/knot-out -cp "$(cat /work/cp.txt):001_dan/src/main/resources:002_dan/src/main/resources" @/tmp/knot.list > /tmp/knot.err 2>&1
echo "files: $(wc -l < /tmp/knot.list), errors per file (all in /tmp/knot.err):"
grep -E '^[^ ].*\.java:[0-9]+: error' /tmp/knot.err | cut -d: -f1 | sort | uniq -c | sort -rn
