#!/bin/bash
# Compiles the tree + resident-pending (a staged file replaces the tree file of the same path;
# resident-pending/screen: the resident screen, which needs the 13 files) + the resident first-commit
# files, and counts the errors per file. Usage: bash resident-pending/compile.sh [more first-commit files]
cd /work/main
EXCL=$(sed -n '/EXCLUDES-BEGIN/,/EXCLUDES-END/p' pom.xml | grep -oE '<exclude>[^<]+</exclude>' | sed -E 's#</?exclude>##g')
KNOT=
MINE=$(sed -n 's/^\(00[0-9]_dan\/.*\.java\)$/\1/p' /work/shared/gaps/resident.txt)
python3 - $KNOT $MINE "$@" > /tmp/res.list <<PY
import os, re, sys
excl = set("""$EXCL""".split())
roots = ['001_dan', '002_dan', '003_project', '004_reporter', 'stubs']
m = {}
for o in ['', 'resident-pending', 'resident-pending/screen'] + ([os.environ['OVERLAY']] if os.environ.get('OVERLAY') else []):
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
rm -rf /tmp/res-out; mkdir -p /tmp/res-out
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d /tmp/res-out -cp "$(cat /work/cp.txt):001_dan/src/main/resources:002_dan/src/main/resources" @/tmp/res.list > /tmp/res.err 2>&1
echo "files: $(wc -l < /tmp/res.list), errors per file (all in /tmp/res.err):"
grep -E '^[^ ].*\.java:[0-9]+: error' /tmp/res.err | cut -d: -f1 | sort | uniq -c | sort -rn
