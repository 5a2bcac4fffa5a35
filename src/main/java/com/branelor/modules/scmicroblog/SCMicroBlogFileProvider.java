/*
 * Subclasses the support FileProvider unchanged, giving this module its own provider class.
 */
package com.branelor.modules.scmicroblog;

import android.support.v4.content.FileProvider;

public class SCMicroBlogFileProvider extends FileProvider
{
}
