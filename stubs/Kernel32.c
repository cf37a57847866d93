/*
 * Stand-in for Windows' Kernel32.dll, built as libKernel32.dll.so only so that HCMSystem can load
 * a library of that name on Linux. It holds no function: IKernel32 and jna-platform's Kernel32 are
 * StdCallLibrary interfaces, and JNA refuses the stdcall convention off Windows ("Unrecognized
 * calling convention: 63"), so no call could reach a function here whatever it held.
 */
