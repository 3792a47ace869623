/*
 * Empty final class that declares no fields, methods or constructors.
 */
package id.alsavan.app;

public final class StodiApp_ComponentTreeDeps {
}
