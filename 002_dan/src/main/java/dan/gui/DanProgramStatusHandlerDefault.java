package dan.gui;

import dan.shared.DanProgramStatusHandler;

/** Programmstatus ohne eigene Zustaende. */
public class DanProgramStatusHandlerDefault implements DanProgramStatusHandler
{
}
