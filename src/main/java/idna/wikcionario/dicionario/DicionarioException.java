/*
 * Checked exception carrying a message for dictionary open and lookup failures.
 */
package idna.wikcionario.dicionario;

public class DicionarioException extends Exception {

    public DicionarioException(String mensagem) {
        super(mensagem);
    }

}
