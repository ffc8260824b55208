package com.inet.lib.swing.model;

import javax.swing.DefaultComboBoxModel;

/**
  * This class is a data source for a JComboBox which consist of a list of values 
  * and an associated list of numeric codes.
  */
public class PairedComboBoxModel extends DefaultComboBoxModel{
    /**
     * Codes run parallel to the list elements: index i of codes belongs to element i.
     */
    private int[] codes;

    /**
      * Constructor for a JComboBox model. With the first list all Strings are 
      * associated with other values. The second value list is the list of the 
      * associated value, e.g a database value. The selection of a item in a 
      * JComboBox with this model as a datasource will be represented as a JComboBox 
      * which show the first list and returns the second list. The count of the 
      * elements in the both allrays must be equal else an IllegalArgumentException 
      * is throwed.
      */
    public PairedComboBoxModel(Object[] items, int[] codelist) { 
        // Both arrays must have the same length, otherwise an IllegalArgumentException is thrown.
        // Empty arrays give an empty model.
        if(items.length != codelist.length ) {
            throw(new IllegalArgumentException());
        } else {
            codes = new int[codelist.length];
            // The codes are copied, so later changes to the caller's array do not affect the
            // model.
            System.arraycopy(codelist, 0, this.codes, 0, codelist.length);
            for(int i=0; i<codelist.length; i++) 
                  super.addElement(items[i]);
        }
    }
    /**
      * If you want to collect the two arrays above in a simple one you can use 
      * one formated value array. Then you must use the constructor: 
      * -<code>PairedComboBoxModel(Object[] values)</code>
      * The values must be formated like:
      * <pre>
      * new Object[]{
      *      "Mr.",new Integer(...Mr.),
      *      "Mrs.",new Integer(...Mrs.)
      *      ...
      * }
      * </pre>
      */
    public PairedComboBoxModel(Object[] values) {
        // An odd length cannot form pairs and is rejected. Each code element must be an Integer,
        // or a ClassCastException is thrown.
        if((values.length%2)!=0) 
            throw(new IllegalArgumentException());
        else {
            codes = new int[values.length/2];
            for(int i=0; i<values.length; i+= 2) {
                super.addElement(values[i+0]);
                // Element i goes to pair i/2. Values {"Mr.",1,"Mrs.",2} give codes {1,2}.
                codes[i/2]= ((Integer)values[i+1]).intValue();
            }
        }
    }
    /**
      * Returns the Code belonging to the given index. The code are the default 
      * values for this JComboBox-model. Will an IllegalArgumentException be thrown 
      * if the index is out of range.
      */
    public int getCode(int idx) {
        // The range check uses only the codes array. Elements added to the model later have no
        // code.
        if(idx<0 || idx>=this.codes.length)
            throw(new IllegalArgumentException());
        else
            return(this.codes[idx]);
    }
    /**
      * Returns the textual representation by the Index of the Entry.
      */
    public String getTextualByIndex(int idx) {
        return(String.valueOf(super.getElementAt(idx)));
    }
    /**
      * Returned the index of the element with the correspondig code.
      */
    public int getIndex(int code) {
        for(int i=0; i<codes.length; i++) {
            if(codes[i]==code) 
                  return(i);
        }
        return(-1);
    }
    /**
      * Returns the textual representation of the code.
      */
    public String getTextualByCode(int code) {
        // An unknown code gives an empty string instead of an exception.
        int idx = this.getIndex(code);
        if( idx != -1 )
              return(this.getTextualByIndex(idx));
        else
              return("");
    }
}
