/*
 * Holds a link's visible text, its target url and its display color.
 */
package com.lanvilia.useragument

class LinkData (var linkString: String?, var url: String?, var color: Int)
