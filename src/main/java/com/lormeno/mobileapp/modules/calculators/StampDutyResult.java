/*
 * Holds the inputs and outputs of one stamp duty calculation and carries them between screens as a
 * Parcelable. The getters and setters wrap plain fields. writeToParcel and the Parcel constructor
 * must keep the same field order, and both send the two enums as their ordinal ints. SelectedState
 * maps each state to a display name and can look a state up by that name. BuyerType is a bare enum
 * whose constant names other code compares as strings.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class StampDutyResult extends SmartTransactionObject {
	private double purchasePrice;
	private double stampDuty;
	private double transferRegFee;
	private double mortgageFee;
	private double totalFees;
	private BuyerType buyerType;
	private SelectedState selectedState;
	
	public BuyerType getBuyerType() {
		return buyerType;
	}

	public void setBuyerType(BuyerType buyerType) {
		this.buyerType = buyerType;
	}

	public SelectedState getSelectedState() {
		return selectedState;
	}

	public void setSelectedState(SelectedState selectedState) {
		this.selectedState = selectedState;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public double getStampDuty() {
		return stampDuty;
	}

	public void setStampDuty(double stampDuty) {
		this.stampDuty = stampDuty;
	}

	public double getTransferRegFee() {
		return transferRegFee;
	}

	public void setTransferRegFee(double transferRegFee) {
		this.transferRegFee = transferRegFee;
	}

	public double getMortgageFee() {
		return mortgageFee;
	}

	public void setMortgageFee(double mortgageFee) {
		this.mortgageFee = mortgageFee;
	}

	public double getTotalFees() {
		return totalFees;
	}

	public void setTotalFees(double totalFees) {
		this.totalFees = totalFees;
	}

	/**
	 * Leaves both enums null; writeToParcel calls ordinal() on them, so set both before
	 * parcelling.
	 */
	public StampDutyResult() {}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes: price, state ordinal, buyer ordinal, then
	 * stamp duty, transfer fee, mortgage fee and total.
	 */
	public StampDutyResult(Parcel in) {
		this.purchasePrice = in.readDouble();
		// The int is an index into values(), so it must come from the same constant order;
		// reordering the constants changes which state an int maps to.
		this.selectedState = SelectedState.values()[in.readInt()];
		this.buyerType = BuyerType.values()[in.readInt()];
		this.stampDuty = in.readDouble();
		this.transferRegFee = in.readDouble();
		this.mortgageFee = in.readDouble();
		this.totalFees = in.readDouble();
	}
	
	public interface Value {
		
		String getValue();
		
	}
	
	// Enum of selectedState
	public enum SelectedState implements Value {
		
		ACT ("ACT"),
		NewSouthWales ("New South Wales"),
		NothernTerritory ("Northern Territory"),
		Queensland ("Queensland"),
		SouthAustralia ("South Australia"),
		Tasmania ("Tasmania"),
		WesternAustralia ("Western Australia"),
		Victoria ("Victoria");
		
		/**
		 * Filled once in the static block and keyed by display name, so "New South Wales" maps to
		 * NewSouthWales; get returns null for any other string.
		 */
		private static final Map<String, SelectedState> lookup = new HashMap<String, SelectedState>();
		
	    static {
	           for (SelectedState ratio : EnumSet.allOf(SelectedState.class))
	                lookup.put(ratio.getValue(), ratio);
	    }

	    public static SelectedState get(String keyName) {
	        return lookup.get(keyName);
	    }
		
		private String value;
		
		/**
		 * Returns the display names in declaration order, ACT first, because EnumSet iterates by
		 * ordinal.
		 */
		public static ArrayList<String> value() {
			ArrayList<String> list = new ArrayList<String>();
			for (SelectedState state : EnumSet.allOf(SelectedState.class)) {
				list.add(state.getValue());
			}
			return list;
		}
		
		private SelectedState(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
		
	};

	//Enum of buyerType
	public enum BuyerType {
		none,
		firstTime,
		Investment
	};

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(purchasePrice);
		out.writeInt(selectedState.ordinal());
		out.writeInt(buyerType.ordinal());
		out.writeDouble(stampDuty);
		out.writeDouble(transferRegFee);
		out.writeDouble(mortgageFee);
		out.writeDouble(totalFees);
	}
	
	/**
	 * Used by Bundle.getParcelable to rebuild the object from the parcel.
	 */
	public static final Parcelable.Creator<StampDutyResult> CREATOR
	= new Parcelable.Creator<StampDutyResult>() {
		public StampDutyResult createFromParcel(Parcel in) {
			return new StampDutyResult(in);
		}

		public StampDutyResult[] newArray(int size) {
			return new StampDutyResult[size];
		}
	};
}
