#!/bin/bash
# Moves area project's staged files into the tree and includes its first-commit files (after the knot landed).
set -e
cd /work/main
(cd project-pending && find 002_dan 003_project src -type f) | while read -r f; do
  mkdir -p "$(dirname "$f")"; mv "project-pending/$f" "$f"
done
rm -f '003_project/src/main/java/dan/project/mandanten_auswertung/formstate/pflegekennzahlen/WBPflegekennzahlenLogicHandler$SonstigeFaktoren.java'
P=003_project/src/main/java/dan/project/mandanten_auswertung/formstate
/work/tools/include $P/an_abwesenheiten_statistik_pro_pflegegrad324774/AnAbwesenheitenStatistikProPflegegrad324774_Schnittstelle.java \
  $P/an_abwesenheitsstatistik/WBAnAbwesenheitsstatistikReport.java \
  $P/leistungskatalog/Leistungskatalog_Schnittstelle.java \
  $P/leistungskatalog_ID331341/LeistungskatalogID331341ReportHandler.java \
  $P/leistungskatalog_ID331341/LeistungskatalogID331341_Schnittstelle.java \
  $P/medikation_arzt_ID328288/MedikationVerordnungsarztID328288_Schnittstelle.java \
  $P/medikation_arzt_ID328288/MedikationVerordnungsarztReportHandlerID328288.java \
  $P/pflegekennzahlen/PflegekennzahlenID336779_Schnittstelle.java \
  "$P/pflegekennzahlen/WBPflegekennzahlenLogicHandler\$SonstigeFaktoren.java"
