/*
 * An empty class: it declares no fields or methods.
 */
package app.login;

public class ErrorInfo {
}
