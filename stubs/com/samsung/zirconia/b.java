// Stand-in for Samsung's licence checker listener (com.samsung.zirconia, obfuscated): a() licence
// valid, b() licence invalid.
package com.samsung.zirconia;

public interface b {

    void a();

    void b();
}
