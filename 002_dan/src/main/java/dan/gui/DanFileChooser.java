/*
 * The file-chooser calls the program uses, with the same signatures as JFileChooser's methods. A
 * JFileChooser subclass therefore fulfils the interface without extra code, and other choosers can
 * take its place.
 */
package dan.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Ein Dateiauswahldialog (wie JFileChooser). */
public interface DanFileChooser
{
  File getSelectedFile();

  void setSelectedFile(File pFile);

  void setCurrentDirectory(File pDirectory);

  void setAcceptAllFileFilterUsed(boolean pUsed);

  void setFileFilter(FileFilter pFilter);

  void setFileSelectionMode(int pMode);

  void setMultiSelectionEnabled(boolean pEnabled);

  int showDialog(Component pParent, String pApproveButtonText);

  int showSaveDialog(Component pParent);
}
