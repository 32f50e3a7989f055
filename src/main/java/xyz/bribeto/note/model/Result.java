/*
 * Plain holder of one int and two String public fields, with no behaviour.
 */
package xyz.bribeto.note.model;

public class Result{
  public int c;
  public String d;
  public String m;
}
