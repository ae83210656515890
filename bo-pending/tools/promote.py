#!/usr/bin/env python3
# Finds the largest set of bo-pending files that compile together with the current build; with "move" moves them in.
import subprocess,os,re,sys,shutil
root='/work/main'; os.chdir(root)
cands=sorted(subprocess.check_output(['find','bo-pending','-name','*.java']).decode().split())
base=subprocess.run(['/work/tools/jc','/tmp/out-bo-p'],capture_output=True,text=True).stdout
def errfiles(out):
    return set(re.findall(r'^(\S+\.java):\d+: error',out,re.M))
baseerr=errfiles(base)
while True:
    r=subprocess.run(['/work/tools/jc','/tmp/out-bo-p']+cands,capture_output=True,text=True).stdout
    ef=errfiles(r)
    bad=[c for c in cands if c in ef]
    newbase=[f for f in ef if f not in baseerr and f not in cands]
    if newbase: print('breaks build files:',newbase)
    if not bad and not newbase: break
    if not bad:  # something breaks others: give up listing
        print('cannot resolve'); sys.exit(1)
    cands=[c for c in cands if c not in bad]
print(len(cands),'compile:',' '.join(os.path.basename(c) for c in cands))
if len(sys.argv)>1 and sys.argv[1]=='move':
    for c in cands:
        dst=c[len('bo-pending/'):]
        os.makedirs(os.path.dirname(dst),exist_ok=True)
        if os.path.exists(dst): print('exists!',dst); continue
        shutil.move(c,dst)
    print('moved')
