/*
 * Declares the report settings a program supplies: a developer edit value, the constants map for
 * report scripts, building a DanRDocumentDef from a document, the PDF flag, printing a model or a
 * model definition, an external report path, and start and stop calls for a wait cursor.
 */
package dan.shared;

import dan.project.reporter.core.definition.DanRDocumentDef;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.core.model.DanRModelDef;
import dan.project.reporter.core.util.DanRReportDocument;

import java.util.HashMap;

/** Einstellungen der Reports eines Programms. */
public interface DanProgramReportSettings
{
  int isEditableForDeveloper();

  HashMap<String, Object> getReportScriptConstantMap();

  DanRDocumentDef buildNewReport(DanRReportDocument pDocument);

  boolean isPrintPDF();

  void printModel(DanRModel pModel);

  void printModelDef(DanRModelDef pModelDef);

  String getExternalReportPath();

  void startWaitCursor();

  void stopWaitCursor();
}
