/*
 * Loads a native library whose name depends on the JVM's os.arch, at most once per JVM through a
 * static flag, and declares native methods that the library must provide. Each native method
 * except nativeCreate takes a long handle, the type that nativeCreate returns.
 */
package com.ellefen.util;

import java.io.File;

public class UtilType2DLLInterface {
	
	private static String footprint = "$Revision: #2 $";
	
	/**
	 * Shared by all instances, so only the first successful init call in the JVM loads the
	 * library.
	 */
	static boolean libraryLoaded = false;
	private static final String DLLVersionNumber = "05";
	private static final String type2DLLName = "DDJDBCAuth" + DLLVersionNumber;
	private static final String type2DLL64Name = "DDJDBC64Auth" + DLLVersionNumber;
	private static final String type2DLLx64Name = "DDJDBCx64Auth" + DLLVersionNumber;

	/**
	 * Loads the native library once, from the given directory if one is set
	 */
	public void init(String dllLocation) {

		if (!libraryLoaded){
			// With no directory, loadLibrary searches java.library.path and maps the bare name to
			// a platform file name.
			if ((dllLocation == null) || (dllLocation.equals(""))){
				System.loadLibrary(getLibraryName());
			} else {
				// Ending separator or not, the path comes out the same: "C:\libs\" and "C:\libs"
				// both yield "C:\libs\" + name + ".dll".
				if (dllLocation.endsWith((File.separator))){
					System.load(dllLocation + getLibraryName() + ".dll");
				} else {
					System.load(dllLocation + File.separatorChar +
							getLibraryName() + ".dll");
				}
			}
			// Set only after loading returns, so a failed load leaves it false and a later init
			// call tries again.
			libraryLoaded = true;
		}

	} 
	
	// Since there are different architecture versions of the DLL
	// we will load a different version depending on what JVM
	// we are running on
	public String getLibraryName(){
		// For example, os.arch "amd64" gives "DDJDBCx64Auth05"; any value other than ia64 or amd64
		// gives the base name.
		if (System.getProperty("os.arch").equals("ia64")) {
			return type2DLL64Name;
		} else if (System.getProperty("os.arch").equals("amd64")) {
			return type2DLLx64Name;
		} else {
			return type2DLLName;
		}
		
	}


	
	public native long nativeCreate();
	public native void nativeInitialize(long handle, String SQLServer) throws Exception;
	public native void nativeInitialize2(long handle, String SQLServer, int packetSize) throws Exception;
	public native void nativeInitialize3(long handle, String SQLServer, int packetSize, String instance, String adWconnectionID, String schannelbinding) throws Exception;
	public native void nativeCleanup(long handle) throws Exception;
	public native byte[] nativeGetSecurityToken(long handle, byte[] chall) throws Exception;
	public native byte[] nativeGetSecurityToken2(long handle, byte[] chall, int flags) throws Exception;
}
