/*
 * Declares an empty utility class with no fields or methods.
 */
package com.mivedex.androidcommonlibrary.io;

public class ZipUtil
{
}
