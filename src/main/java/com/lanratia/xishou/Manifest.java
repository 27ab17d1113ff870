/*
 * Holds a custom permission name as a string constant.
 */
package com.lanratia.xishou;

public final class Manifest {  
    public final static class permission {  
        public final static String SENDMAIL = "oem.permission.SENDMAIL";  
    }  
}
