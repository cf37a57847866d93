package fr.evdefen.client.services;

import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIFunctionMapper;
import com.sun.jna.win32.W32APITypeMapper;

import java.util.HashMap;
import java.util.Map;

/*
 * {@code IKernel32} is exposing {@code Kernel32.dll} native interface
 * with win32 stdcall calling convention (StdCallLibrary).
 *
 */
public interface IKernel32 extends StdCallLibrary {

    /**
     * These are Win32 MoveFileEx flags and can be OR-ed together into the flags argument of
     * MoveFileExW.
     */
    int MOVEFILE_REPLACE_EXISTING = 0x00000001;
    int MOVEFILE_COPY_ALLOWED = 0x00000002;
    int MOVEFILE_DELAY_UNTIL_REBOOT = 0x00000004;
    int MOVEFILE_WRITE_THROUGH = 0x00000008;

    /**
     * JNA mapper configuration for Kernel32.dll library
     */
    Map<String, Object> OPTIONS = new HashMap<String, Object>() {
        {
            // Unicode mappers make Java Strings marshal as wide strings, which matches the
            // W-suffixed entry points below.
            put(OPTION_TYPE_MAPPER, W32APITypeMapper.UNICODE);
            put(OPTION_FUNCTION_MAPPER, W32APIFunctionMapper.UNICODE);
        }
    };

    boolean DeleteFileW(String file);
    boolean MoveFileW(String source, String target);
    boolean MoveFileExW(String source, String target, int flags);
    /**
     * Read this right after a failing call, since any later Win32 call can overwrite the value.
     */
    int GetLastError();
}
