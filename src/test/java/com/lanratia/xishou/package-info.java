/**
 * Robolectric's Conscrypt provider breaks the stand-in server's TLS once the app has made an https
 * request in the same JVM, so the tests use the JDK's own TLS.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.lanratia.xishou;

import org.robolectric.annotation.ConscryptMode;
