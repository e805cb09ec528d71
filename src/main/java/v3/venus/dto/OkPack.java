/*
 * Empty success pack; Modular.call creates one through Pack_.copy when a task method returns void.
 */
package v3.venus.dto;

public class OkPack extends Pack_ {
}
