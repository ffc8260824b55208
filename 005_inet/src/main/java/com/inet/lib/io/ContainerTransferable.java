package com.inet.lib.io;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

/**
 * ContainerTransferable provides a way to combine an abitrary number of other
 * Transferable objects into a single Transferable Object. If a DataFlavor is
 * attached more than once, the Transferable added first is used for it.
 * 
 */
public class ContainerTransferable implements Transferable {
	/**
	 * Parallel lists: index i of transferables is the source of the flavor at index i, so a
	 * Transferable appears once per flavor it offers.
	 */
	private Vector flavors = new Vector();
	private Vector transferables = new Vector();

	/**
	   * Adds a Transferable to this Container Transferable. All DataFlavors of this
	   * sub-Transferable will be added too.
	   */
	public void addTransferable(Transferable transferable){
		DataFlavor[] flavorarray = transferable.getTransferDataFlavors();
		for (int i = 0; i < flavorarray.length; i++) {
			// Duplicates are kept: adding T1 with {text, html} and then T2 with {text} gives
			// [text, html, text], and getTransferDataFlavors lists text twice.
			flavors.add(flavorarray[i]);
			transferables.add(transferable);
		}
	}

	/**
	 * Returns the value that the specified DataFlavor stands for, taken from the
	 * Transferable that supplied this DataFlavor.
	 * 
	 * @param flavor
	 *            a valid DataFlavor for this Transferable
	 * @return the data in the form, that the DataFlavor defines
	 * @throws UnsupportedFlavorException
	 *             if the value of the specified DataFlavor is not available.
	 * @throws IOException
	 *             if an I/O error occured.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException{
		// Scans from the start, so the Transferable added first for a flavor answers; its
		// exceptions propagate unchanged.
		for (int i = 0; i < flavors.size(); i++) {
			// A null flavor throws NullPointerException here.
			if (flavor.equals((DataFlavor) flavors.get(i))) {
				Transferable transferable = (Transferable) transferables.get(i);
				return transferable.getTransferData(flavor);
			}
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Returns all DataFlavors that can be used inside a call to getTransferData.
	 * 
	 * @return all DataFlavors available
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors(){
		DataFlavor[] result = new DataFlavor[flavors.size()];
		flavors.toArray(result);
		return result;
	}

	/**
	 * Checks, if the given DataFlavor is one of the returns of getTransferDataFlavors.
	 * This is done through equals().
	 * 
	 * @param flavor the wished DataFlavor
	 * @return <code>true</code> if the data in this DataFlavor will be available, otherwise <code>false</code>
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor){
		for (int i = 0; i < flavors.size(); i++) {
			if (flavor.equals((DataFlavor) flavors.get(i))) {
				return true;
			}
		}
		return false;
	}
}
