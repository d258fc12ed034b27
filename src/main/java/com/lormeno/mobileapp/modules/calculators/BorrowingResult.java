/*
 * Carries the inputs and outputs of one borrowing-capacity calculation between screens as a
 * Parcelable; BorrowingDetailsFragment reads it from its arguments under "result". The Parcel
 * constructor and writeToParcel must handle the same fields in the same order: eight doubles, four
 * ints, then two doubles. Adding a field means changing both in step. CREATOR rebuilds instances
 * through the Parcel constructor.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.os.Parcel;
import android.os.Parcelable;

public class BorrowingResult extends SmartTransactionObject {

    /**
     * toString returns the display label, so string concatenation or list adapters show "Single"
     * or "Couple" instead of the constant name.
     */
    public enum BorrowingCouple {
        Single("Single"), Couple("Couple");

        private String displayName;

        private BorrowingCouple(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }

    private double netIncome1;
    private double netIncome2;
    private double rentalIncome;
    private double otherIncome;
    private double loanRepay;

    private double creditLimit;
    /**
     * Held as a percentage, for example 5.75; the details screen divides by 100 before formatting
     * it as a percent.
     */
    private double interestRate;
    private double inputExpense;

    /**
     * The details screen treats 1 as a couple and any other value as single.
     */
    private int couples = 0;
    private int singles = 0;
    private int dependants;
    /**
     * Defaults to 1 when never set.
     */
    private int term = 1;
    private double resultsBorrowing;
    private double monthlyPayments;



    /**
     * Leaves every double and the couples, singles and dependants counts at 0, and term at 1.
     */
    public BorrowingResult() {}

    /**
     * Reads must follow writeToParcel's order exactly; any mismatch shifts every later field.
     */
    public BorrowingResult(Parcel in) {
        netIncome1 = in.readDouble();
        netIncome2 = in.readDouble();
        rentalIncome = in.readDouble();
        otherIncome = in.readDouble();
        loanRepay = in.readDouble();
        creditLimit = in.readDouble();
        interestRate = in.readDouble();
        inputExpense = in.readDouble();
        couples = in.readInt();
        singles = in.readInt();
        dependants = in.readInt();
        term = in.readInt();
        resultsBorrowing = in.readDouble();
        monthlyPayments = in.readDouble();
    }

    /**
     * Android locates this creator through the static field named CREATOR when it unparcels the
     * object.
     */
    public static final Parcelable.Creator<BorrowingResult> CREATOR = new Parcelable.Creator<BorrowingResult>() {
        public BorrowingResult createFromParcel(Parcel in) {
            return new BorrowingResult(in);
        }

        // Used by the framework to unparcel arrays of this type.
        public BorrowingResult[] newArray(int size) {
            return new BorrowingResult[size];
        }
    };


    public double getNetIncome1() {
        return netIncome1;
    }

    public void setNetIncome1(double netIncome1) {
        this.netIncome1 = netIncome1;
    }

    public double getNetIncome2() {
        return netIncome2;
    }

    public void setNetIncome2(double netIncome2) {
        this.netIncome2 = netIncome2;
    }

    public double getRentalIncome() {
        return rentalIncome;
    }

    public void setRentalIncome(double rentalIncome) {
        this.rentalIncome = rentalIncome;
    }

    public double getOtherIncome() {
        return otherIncome;
    }

    public void setOtherIncome(double otherIncome) {
        this.otherIncome = otherIncome;
    }

    public double getLoanRepay() {
        return loanRepay;
    }

    public void setLoanRepay(double loanRepay) {
        this.loanRepay = loanRepay;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
    }

    public int getCouples() {
        return couples;
    }

    public void setCouples(int couples) {
        this.couples = couples;
    }

    public int getSingles() {
        return singles;
    }

    public void setSingles(int singles) {
        this.singles = singles;
    }

    public int getDependants() {
        return dependants;
    }

    public void setDependants(int dependants) {
        this.dependants = dependants;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public double getResultsBorrowing() {
        return resultsBorrowing;
    }

    public void setResultsBorrowing(double resultsBorrowing) {
        this.resultsBorrowing = resultsBorrowing;
    }

    public double getMonthlyPayments() {
        return monthlyPayments;
    }

    public double getInputExpense() {
        return inputExpense;
    }

    public void setInputExpense(double inputExpense) {
        this.inputExpense = inputExpense;
    }

    public void setMonthlyPayments(double monthlyPayments) {
        this.monthlyPayments = monthlyPayments;
    }

    /**
     * Returns 0 because the parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and writes the fields in the fixed order the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(netIncome1);
        out.writeDouble(netIncome2);
        out.writeDouble(rentalIncome);
        out.writeDouble(otherIncome);
        out.writeDouble(loanRepay);
        out.writeDouble(creditLimit);
        out.writeDouble(interestRate);
        out.writeDouble(inputExpense);
        out.writeInt(couples);
        out.writeInt(singles);
        out.writeInt(dependants);
        out.writeInt(term);
        out.writeDouble(resultsBorrowing);
        out.writeDouble(monthlyPayments);

    }
}
