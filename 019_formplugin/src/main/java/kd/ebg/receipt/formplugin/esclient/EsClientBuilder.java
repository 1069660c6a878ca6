/*
 * Declares an empty public class with no fields or methods.
 */
package kd.ebg.receipt.formplugin.esclient;

public class EsClientBuilder {
}
