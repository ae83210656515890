#!/bin/bash
# scratch.sh [test]: compiles the knot (tree + all *-pending + knot.txt + /tmp/boa-scratch stand-ins) into
# /tmp/boa-knot, leaving out other areas' staged files that do not compile (repeatedly), and prints what
# still fails. With "test": then compiles bo-pending's tests and runs them on PostgreSQL (dan_boa).
# "runtest": only the tests again. Scratch only: nothing here lands.
cd /work/main
if [ "$1" != runtest ]; then
python3 - <<'PY'
import os, re, subprocess
excl = set(re.findall(r'<exclude>([^<]+)</exclude>', open('pom.xml').read().split('EXCLUDES-BEGIN')[1].split('EXCLUDES-END')[0]))
roots = ['001_dan', '002_dan', '003_project', '004_reporter', 'stubs']
knot = [l.strip() for l in open('gui-pending/knot.txt') if l.strip() and not l.startswith('#') and '/telematik/' not in l and '/kostenaufteilung/' not in l]
m = {}
pend = sorted(d for d in os.listdir('.') if d.endswith('-pending'))
for o in [''] + pend:
    for r in roots:
        base = os.path.join(o, r, 'src/main/java')
        for d, _, fs in os.walk(base):
            for f in fs:
                p = os.path.join(d, f); rel = p[len(base) + 1:]
                if f.endswith('.java') and not re.search(r'\.[0-9]+\.java$', f) and (o or rel not in excl):
                    m[os.path.join(r, 'src/main/java', rel)] = p
for a in knot: m[a] = a
for d, _, fs in os.walk('/tmp/boa-scratch'):
    for f in fs:
        rel = os.path.relpath(os.path.join(d, f), '/tmp/boa-scratch')
        key = next((k for k in m if k.endswith('/src/main/java/' + rel)), os.path.join(d, f))
        m[key] = os.path.join(d, f)
keep = set(['bo-pending', 'gui-pending', 'db-pending'])
cp = open('/work/cp.txt').read().strip() + ':/work/main/001_dan/src/main/resources:/work/main/002_dan/src/main/resources'
os.makedirs('/tmp/boa-wd', exist_ok=True)  # javac writes javac.*.args into its working directory when it fails
while True:
    open('/tmp/boa-knot.list', 'w').write('\n'.join(sorted(os.path.abspath(v) for v in m.values())))
    subprocess.run('rm -rf /tmp/boa-knot && mkdir -p /tmp/boa-knot', shell=True)
    r = subprocess.run(['javac', '-XDshould-stop.ifError=GENERATE', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-d', '/tmp/boa-knot', '-cp', cp, '@/tmp/boa-knot.list'], capture_output=True, text=True, cwd='/tmp/boa-wd')
    subprocess.run('rm -f /tmp/boa-wd/javac.*.args', shell=True)
    open('/tmp/boa-knot.err', 'w').write(r.stdout + r.stderr)
    out = (r.stdout + r.stderr).replace('/work/main/', '')
    nf = re.findall(r'file not found: (\S+)', out)
    if nf:
        m = {k: v for k, v in m.items() if v not in nf}
        for f in nf:
            t = re.sub(r'^[^/]+-pending/', '', f)
            if os.path.exists(t): m[t] = t
        continue
    bad = set(re.findall(r'^(\S+\.java):\d+: error', out, re.M))
    drop = [k for k, v in m.items() if v in bad and v.split('/')[0].endswith('-pending') and v.split('/')[0] not in keep]
    drop += [k for k, v in m.items() if v in bad and '/telematik/' in v and not v.startswith('/tmp/')]
    if not drop:
        break
    for k in set(drop): m.pop(k, None)
print('rc', r.returncode, 'files', len(m))
for f in sorted(bad): print(' ', f, len(re.findall('^' + re.escape(f) + r':\d+: error', out, re.M)))
PY
fi
[ "$1" = test -o "$1" = runtest ] || exit 0
rm -rf /tmp/boa-knot-test; mkdir -p /tmp/boa-knot-test
RES=$(ls -d *-pending/*/src/main/resources *-pending/*/*/src/main/resources 2>/dev/null | tr '\n' ':')
CP="/tmp/boa-knot:$(cat /work/cp.txt):001_dan/src/main/resources:002_dan/src/main/resources:$RES"
javac -nowarn -proc:none -encoding UTF-8 -d /tmp/boa-knot-test -cp "$CP" src/test/java/dan/test/*.java $(ls bo-pending/src/test/java/dan/stammdaten/businessObjects/{BoTestDaten,BewohnerTest,RechnungTest,PflegestufenhistorieTest,LeistungTest,EinrichtungskennungTest}.java 2>/dev/null) || exit 1
cp -r src/test/resources/. /tmp/boa-knot-test/ 2>/dev/null
J=$(ls ~/.m2/repository/org/junit/platform/junit-platform-console-standalone/*/junit-platform-console-standalone-*.jar | tail -1)
DISPLAY=:99 java -Ddan.test.db=dan_boa -cp "/tmp/boa-knot-test:$CP" -jar $J execute --class-path "/tmp/boa-knot-test:$CP" --select-package dan.stammdaten.businessObjects --include-classname '.*(Bewohner|Rechnung|Pflegestufenhistorie|Leistung|Einrichtungskennung)Test' --details=tree 2>&1 | tail -150
