package com.lanrivia.eclipse.analysis.similarcode.external.internal;

// Thrown to stop a parse early, once all the needed information has been read;
// used to extract the name of a result set from a file without parsing it completely.
public class StopParseException extends Exception{

}
