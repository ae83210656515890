import os,re
ROOT='/work/main/bo-pending/002_dan/src/main/java/dan/stammdaten/businessObjects/'
STD_IMPORTS={'DanDate':'dan.util.DanDate','Money':'dan.util.Money','DanBit':'dan.util.DanBit','Prozentsatz':'dan.util.Prozentsatz',
 'KostentraegerArt':'dan.util.KostentraegerArt','Einheit':'dan.util.Einheit','PflegeartTyp':'dan.stammdaten.businessObjects.util.PflegeartTyp',
 'PflegestufenTyp':'dan.stammdaten.businessObjects.util.PflegestufenTyp','PlanPflegeartTyp':'dan.stammdaten.businessObjects.util.PlanPflegeartTyp',
 'BudgetKennzeichen':'dan.stammdaten.businessObjects.util.BudgetKennzeichen','AutomatikHistorieTyp':'dan.stammdaten.businessObjects.util.AutomatikHistorieTyp',
 'DateiformatTyp':'dan.stammdaten.businessObjects.util.DateiformatTyp','DanByteArray':'dan.util.DanByteArray','Leistungstyp':'dan.util.Leistungstyp',
 'MassnahmeArt':'dan.util.MassnahmeArt','DTA_Verfahren':'dan.util.DTA_Verfahren','ArrayList':'java.util.ArrayList','DanConnection':'dan.database.DanConnection',
 'QueryDefinition':'dan.database.QueryDefinition','DatabaseFormatter':'dan.database.implementation.DatabaseFormatter','Uhr':'dan.util.Uhr',
 'ZeitPeriode':'dan.util.ZeitPeriode','HashMap':'java.util.HashMap','DanUtil':'dan.util.DanUtil','Collectors':'java.util.stream.Collectors',
 'List':'java.util.List','Map':'java.util.Map','DanWrappedRunTimeException':'dan.exceptionHandling.DanWrappedRunTimeException',
 'DependendTableOnDeleteRule':'dan.database.metaData.DependendTableOnDeleteRule','UniqueKeyDescription':'dan.database.metaData.UniqueKeyDescription',
 'Schichten':'dan.util.Schichten','DurchfuehrungsStatus':'dan.util.DurchfuehrungsStatus','TransactionIdentification':None,'UpdateReturn':'dan.database.implementation.UpdateReturn',
 'QualitaetsindikatorTyp':'dan.stammdaten.businessObjects.util.QualitaetsindikatorTyp','EMailEinstellungFeldTyp':'dan.stammdaten.businessObjects.util.EMailEinstellungFeldTyp',
 'QIEinstellungFeldTyp':'dan.stammdaten.businessObjects.util.QIEinstellungFeldTyp','Comparator':'java.util.Comparator','Collections':'java.util.Collections',
 'DanString':'dan.util.DanString','Hashtable':'java.util.Hashtable','Personentyp':'dan.util.Personentyp','TableDescription':'dan.database.metaData.TableDescription',
 'ColumnDescription':'dan.database.metaData.ColumnDescription','FunctionColumn':'dan.database.metaData.FunctionColumn','Stream':'java.util.stream.Stream',
 'Arrays':'java.util.Arrays','Optional':'java.util.Optional','BigDecimal':'java.math.BigDecimal','HashSet':'java.util.HashSet','Set':'java.util.Set',
 'DanFieldValidationException':'dan.exceptionHandling.database.DanFieldValidationException','DanException':'dan.exceptionHandling.DanException',
 'UpdateDefinition':'dan.database.UpdateDefinition','DeleteDefinition':'dan.database.DeleteDefinition','DanResultSet':'dan.database.implementation.DanResultSet',
 'PflegedokuRegister':'dan.stammdaten.businessObjects.util.PflegedokuRegister','TBedarfsmassnahme':'dan.util.TBedarfsmassnahme','Tageszeit':'dan.util.Tageszeit',
 'MassnahmenTerminTyp':'dan.util.MassnahmenTerminTyp','Version':'dan.util.Version','Schmerz_Frage_Key':'dan.stammdaten.businessObjects.util.Schmerz_Frage_Key',
 'Geschlecht':'dan.util.Geschlecht','LastschriftTyp':'dan.util.lastschrift.LastschriftTyp','AnamneseTyp':'dan.util.AnamneseTyp','Validator':'dan.database.metaData.Validator',
 'BewohnerAbhaengig':None,'DanPersistentEnum':'dan.database.DanPersistentEnum','StammdatenQueryHandler':'dan.database.StammdatenQueryHandler','Iterator':'java.util.Iterator',
}
def javatype(t):
    return t
def rec(name, alias, table, cols, get=None, sett=None, extra='', imports=(), impl=(), sup='BusinessObject', doc='', mand=True, consts=(), tdextra='', stornierbar=False, consts_only=False):
    get=get or {}; sett=sett or {}
    imp=set(['dan.database.metaData.TableDescription','dan.shared.DanUserAuthorization'])
    used=set()
    text_all=extra+tdextra+' '.join(c[1] for c in cols)+' '.join(get.values())+' '.join(impl)
    coltype={c[0]:c[1] for c in cols}
    # constants
    lines=['package dan.stammdaten.businessObjects;','','@@IMPORTS@@','','/** %s */'%doc]
    impls=list(impl)+(['Stornierbar'] if stornierbar else [])
    lines.append('public class %s extends %s%s {'%(name,sup,(' implements '+', '.join(impls)) if impls else ''))
    lines.append('')
    lines.append('\tpublic static final String %s = "%s";'%(table,table))
    for c in cols: lines.append('\tpublic static final String %s = "%s";'%(c[0],c[0]))
    for c in consts: lines.append('\t'+c)
    lines+=['','\tpublic %s() {'%name,'\t}','','\tpublic %s(Long pId) {'%name,'\t\tsuper(pId);','\t}','']
    lines+=['\tpublic static TableDescription getTableDescription() throws Exception {',
      '\t\tTableDescription lTable = new TableDescription(%s, (DanUserAuthorization) null, "stammdaten", "onlyItem.%s");'%(table,name[0].lower()+name[1:]),
      '\t\tlTable.setAlias("%s");'%alias]
    if not mand: lines.append('\t\tlTable.setMandantVorbelegt(false);')
    lines.append('\t\tlTable.setCorrespondingClass(%s.class);'%name)
    needcol=False
    for c in cols:
        n,t=c[0],c[1]; ln=c[2] if len(c)>2 else 0; nullable=c[3] if len(c)>3 else True
        needcol=True
        if t=='DanDateZeit':
            lines.append('\t\tColumnDescription l%s = new ColumnDescription(%s, lTable, %s, DanDate.class);'%(camel(n),n,str(nullable).lower()))
            lines.append('\t\tl%s.setZeitSpeichern(true);'%camel(n)); lines.append('\t\tlTable.addColumn(l%s);'%camel(n))
        elif ln: lines.append('\t\tlTable.addColumn(new ColumnDescription(%s, lTable, %s, %d, %s.class));'%(n,str(nullable).lower(),ln,t))
        else: lines.append('\t\tlTable.addColumn(new ColumnDescription(%s, lTable, %s, %s.class));'%(n,str(nullable).lower(),t))
    if tdextra: lines.append(tdextra.rstrip('\n'))
    lines+=['\t\treturn lTable;','\t}']
    if needcol: imp.add('dan.database.metaData.ColumnDescription')
    for m,colname in get.items():
        t=coltype[colname]; 
        if t=='DanDateZeit': t='DanDate'
        if m.startswith('get') or m.startswith('is'):
            if t=='Boolean' and m.startswith('is'):
                lines+=['','\tpublic boolean %s() {'%m,'\t\treturn Boolean.TRUE.equals(getValue(%s));'%colname,'\t}']
            else:
                lines+=['','\tpublic %s %s() {'%(t,m),'\t\treturn (%s) getValue(%s);'%(t,colname),'\t}']
    for m,colname in sett.items():
        t=coltype[colname]
        if t=='DanDateZeit': t='DanDate'
        lines+=['','\tpublic void %s(%s pWert) {'%(m,t),'\t\tsetValue(%s, pWert);'%colname,'\t}']
    if extra: lines+=['',extra.rstrip('\n')]
    lines+=['}','']
    src='\n'.join(lines)
    for tok,fq in STD_IMPORTS.items():
        if fq and re.search(r'\b'+tok+r'\b',src.replace('@@IMPORTS@@','')): imp.add(fq)
    for i in imports: imp.add(i)
    imp=[i for i in imp if not i.startswith('dan.stammdaten.businessObjects.') or i.count('.')>3]
    std=sorted(i for i in imp if not i.startswith('java.')); jv=sorted(i for i in imp if i.startswith('java.'))
    txt='\n'.join('import %s;'%i for i in std)+('\n\n'+'\n'.join('import %s;'%i for i in jv) if jv else '')
    src=src.replace('@@IMPORTS@@',txt)
    open(ROOT+name+'.java','w').write(src)
def camel(n): return ''.join(p.capitalize() for p in n.split('_'))
