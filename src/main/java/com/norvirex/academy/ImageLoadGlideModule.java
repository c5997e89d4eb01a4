package com.norvirex.academy;

import g.f.a.p.a;

/**
 * Empty on purpose. Its only role is to be a subclass of a.
 */
public final class ImageLoadGlideModule extends a {
}
