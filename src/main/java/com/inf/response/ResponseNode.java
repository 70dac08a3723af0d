package com.inf.response;

/**
 * A reply from the upload server. FMFileRename only declares a field of this type.
 */
public class ResponseNode
{
}
