// Stand-in for the licensing library's checker callback (obfuscated, app-modified
// LicenseCheckerCallback): a() allow, b() don't allow, a(int) retry, b(int) application error.
package com.android.vending.licensing;

public interface i {

    void a();

    void b();

    void a(int code);

    void b(int code);
}
