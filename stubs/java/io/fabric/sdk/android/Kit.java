// Stand-in for the Fabric SDK kit base type: something that can be handed to Fabric.with.
// It carries no behaviour; no reporting service is rebuilt here.
package io.fabric.sdk.android;

public abstract class Kit {
}
