/*
 * Empty class: it declares no fields, constructors or methods.
 */
package org.velnelix.download.gold;

public class DownloadPausedCallback 
{
}
