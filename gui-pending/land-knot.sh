#!/bin/bash
# Lands the knot in one step: the first-commit files of knot.txt, every staged file (*-pending) they need (found
# by compiling with -sourcepath over the pending folders), all of gui-pending and db-pending, the gui tests, and
# telematik's TiKimMessageRecipient.checkForNewKIM (the snippet in telematik-pending/README.md).
# Usage: bash gui-pending/land-knot.sh [check]   (check: only compile and list, change nothing)
set -u
cd /work/main
W=/tmp/land-knot; rm -rf $W; mkdir -p $W/out $W/src $W/excl
EXCL=$(sed -n '/EXCLUDES-BEGIN/,/EXCLUDES-END/p' pom.xml | grep -oE '<exclude>[^<]+</exclude>' | sed -E 's#</?exclude>##g')
KNOT=$(grep -v '^#' gui-pending/knot.txt)
ROOTS="001_dan 002_dan 003_project 004_reporter stubs"
# excluded first-commit files outside the knot, reachable only through -sourcepath (must stay unused)
for p in $EXCL; do for r in 001_dan 002_dan 003_project 004_reporter; do f=$r/src/main/java/$p
  [ -f $f ] && ! echo "$KNOT" | grep -qx "$f" && { mkdir -p $W/excl/$r/$(dirname $p); ln -s /work/main/$f $W/excl/$r/$p; }; done; done
# TiKimMessageRecipient with checkForNewKIM
T=002_dan/src/main/java/dan/stammdaten/businessObjects/telematik/kim/TiKimMessageRecipient.java
python3 - $T $W/src/TiKimMessageRecipient.java <<'PY'
import sys
s = open(sys.argv[1]).read()
if 'checkForNewKIM' not in s:
    snip = open('telematik-pending/README.md').read().split('```java')[1].split('```')[0]
    i = s.rstrip().rfind('}')
    s = s[:i] + snip + '}\n'
    for imp in ['dan.application.Application', 'dan.util.DanUtil']:
        if 'import %s;' % imp not in s:
            s = s.replace('\nimport ', '\nimport %s;\nimport ' % imp, 1)
open(sys.argv[2], 'w').write(s)
PY
# explicit list: tree (not excluded) with staged replacements, knot, gui-pending, db-pending
python3 - $KNOT > $W/list <<PY
import os, re, sys
excl = set("""$EXCL""".split())
roots = "$ROOTS".split()
staged = {}
for o in sorted(d for d in os.listdir('.') if d.endswith('-pending')):
    for r in roots:
        base = os.path.join(o, r, 'src/main/java')
        for d, _, fs in os.walk(base):
            for f in fs:
                if f.endswith('.java'):
                    p = os.path.join(d, f); staged[os.path.join(r, 'src/main/java', p[len(base) + 1:])] = p
m = {}
# staged replacements of tree files come only from the areas of the knot
repl = set("${REPL_FROM:-bo-pending care-pending db-pending gui-pending billing-pending telematik-pending resident-pending}".split())
staged_repl = {k: v for k, v in staged.items() if v.split('/')[0] in repl}
for r in roots:
    base = os.path.join(r, 'src/main/java')
    for d, _, fs in os.walk(base):
        for f in fs:
            p = os.path.join(d, f)
            if f.endswith('.java') and not re.search(r'\.[0-9]+\.java$', f) and p[len(base) + 1:] not in excl:
                m[p] = staged_repl.get(p, p)
for a in sys.argv[1:]:
    m[a] = staged_repl.get(a, a)
for k, v in staged.items():
    if v.split('/')[0] in ('gui-pending', 'db-pending'):
        m[k] = v
m['$T'] = '$W/src/TiKimMessageRecipient.java'
print('\n'.join(sorted(set(m.values()))))
PY
SP=$(for o in *-pending; do for r in $ROOTS; do [ -d $o/$r/src/main/java ] && printf "%s:" $o/$r/src/main/java; done; done)
SP="$SP$(for r in 001_dan 002_dan 003_project 004_reporter; do [ -d $W/excl/$r ] && printf "%s:" $W/excl/$r; done)"
javac -verbose -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 1000 -implicit:class -d $W/out -sourcepath "$SP" \
  -cp "$(cat /work/cp.txt)" @$W/list > $W/javac.log 2>&1
RC=$?
python3 - $W > $W/excl.txt <<'PY'
import re, sys
W = sys.argv[1]
s = open(W + '/javac.log').read()
used = sorted(set(a + '/' + b for a, b in re.findall(r'parsing started DirectoryFileObject\[([^:]+):([^\]]+)\]', s)))
open(W + '/implicit', 'w').write('\n'.join(u for u in used if not u.startswith(W)) + '\n')
excl = [u for u in used if u.startswith(W)]
if excl:
    print('needs excluded first-commit files not in knot.txt:'); print('\n'.join(excl))
PY
cat $W/excl.txt
grep -E '^[^ ].*\.java:[0-9]+: error' $W/javac.log | cut -d: -f1 | sort | uniq -c | sort -rn
if [ $RC -ne 0 ] || [ -s $W/excl.txt ]; then echo "knot does not compile (javac rc=$RC): nothing changed"; exit 1; fi
grep -- '-pending/' $W/list | cat - $W/implicit | grep -v '^$' | sort -u > $W/move
echo "compiles; staged files to move: $(wc -l < $W/move) ($(cut -d/ -f1 $W/move | sort | uniq -c | tr '\n' ' '))"
[ "${1:-}" = check ] && exit 0
# land: back up, move, include, check the build
tar czf $W/backup.tgz pom.xml $T $(sed -E 's#^[^/]+-pending/##' $W/move | while read f; do [ -f $f ] && echo $f; done) 2>/dev/null
while read f; do d=${f#*-pending/}; mkdir -p $(dirname $d); mv $f $d; echo "$f" >> $W/moved; done < $W/move
cp $W/src/TiKimMessageRecipient.java $T
# the gui tests show error messages: ErrorHandling needs ./lib/DanSoftware.jar (the program jar) unless developer mode;
# they move only once the build writes that jar (pom.xml names DanSoftware)
grep -q DanSoftware pom.xml && for f in $(find gui-pending/src/test -name '*.java'); do d=${f#gui-pending/}; mkdir -p $(dirname $d); mv $f $d; echo "$f" >> $W/moved; done
for f in $(find gui-pending/002_dan/src/main/resources -type f 2>/dev/null); do d=${f#gui-pending/}; [ -e $d ] && { echo "exists: $d"; continue; }; mkdir -p $(dirname $d); mv $f $d; echo "$f" >> $W/moved; done
/work/tools/include $KNOT > /dev/null
/work/tools/jc /tmp/out-land-knot > $W/jc.log 2>&1
if [ $? -ne 0 ]; then
  echo "build fails after landing, rolling back:"; grep -E '^[^ ].*\.java:[0-9]+: error' $W/jc.log | cut -d: -f1 | sort | uniq -c | head
  while read f; do d=${f#*-pending/}; mkdir -p $(dirname $f); mv $d $f; done < $W/moved
  tar xzf $W/backup.tgz; exit 1
fi
echo "landed: $(wc -l < $W/moved) files moved, $(echo "$KNOT" | wc -l) first-commit files included; jc clean"
