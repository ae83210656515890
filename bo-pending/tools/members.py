import re,sys,collections,os
err=open(sys.argv[1]).read().split('\n')
mine=set(l.strip().split('.')[-1] for l in open('/work/main/bo-pending/tools/mypkg.txt'))
mine|=set(f[:-5] for f in os.listdir('/work/main/bo-pending/002_dan/src/main/java/dan/stammdaten/businessObjects') if f.endswith('.java'))
mine|={'Bewohner','Rechnung','Leistung','AerztlicheVerordnung','MassnahmenDurchfuehrung','Pflegestufenhistorie','Einrichtungskennung','ZuordnungKlientenDiagnosen','Mandant','Mitarbeiter','SystemParameter'}
res=collections.defaultdict(lambda: collections.defaultdict(list))
i=0
while i<len(err):
    m=re.match(r'^(\S+\.java):(\d+): error: cannot find symbol',err[i])
    if m:
        src=err[i+1].strip() if i+1<len(err) else ''
        sym=loc=None
        for j in range(i+1,min(i+7,len(err))):
            s=re.match(r'\s+symbol:\s+(?:static )?(method|variable|class) (.*)',err[j])
            if s: sym=s.group(1)[0]+':'+s.group(2)
            l=re.match(r'\s+location: (?:class|interface|variable \w+ of type) ([\w.<>?, ]+)',err[j])
            if l: loc=l.group(1); break
        if sym and loc:
            c=re.sub(r'<.*','',loc).split('.')[-1]
            if c in mine: res[c][sym].append((m.group(1).split('/')[-1]+':'+m.group(2),src))
    i+=1
only=sys.argv[2:] 
for c in sorted(res):
    if only and c not in only: continue
    print('####',c)
    for s,l in sorted(res[c].items()):
        print('  %s  x%d  %s  | %s'%(s,len(l),l[0][0],l[0][1][:150]))
