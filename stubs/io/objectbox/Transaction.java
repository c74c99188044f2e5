// Stands in for ObjectBox's Transaction (io.objectbox 2.9.1): its JVM native is served for x86_64 only, not
// for Arm64 Linux, so there the app's store lives in memory and has no transactions. The type
// exists for the generated cursors' constructors.
package io.objectbox;

public final class Transaction {
    private Transaction() {
    }
}
