/*
 * Carries one repayment calculation across a Bundle as a Parcelable: loan amount, interest rate,
 * term, computed payment, schedule and payment type. writeToParcel and the Parcel constructor must
 * handle the six values in the same order. Both enums travel as ordinals, so reordering or
 * inserting constants changes what an earlier parcel decodes to. The no-argument constructor
 * leaves schedule and type at Monthly and PrincipalAndInterest until a setter replaces them.
 */
package com.lormeno.mobileapp.modules.calculators;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the repayment inputs and the resulting payment passed to the details
 * screen in a Bundle.
 */
public class RepaymentResult extends SmartTransactionObject {

    /**
     * Order matches the schedule spinner: Weekly, Fortnightly, Monthly.
     */
    public enum PaymentSchedule {
        /**
         * The ordinal of these constants is what crosses the parcel, and values() turns it back,
         * so 0, 1 and 2 are the only readable values.
         */
        Weekly, Fortnightly, Monthly
    }

    /**
     * Display names are the spinner labels; ordinal 1 is interest only.
     */
    public enum PaymentType {
        PrincipalAndInterest("Principal & Interest"), InterestOnly("Interest Only");

        /**
         * toString returns this label, so anything that renders the constants through toString
         * shows, for example, "Interest Only" instead of InterestOnly.
         */
        private String displayName;

        private PaymentType(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }

    private double loanAmount;
    private double interestRate;
    private int loanTerm;
    private double resultPayment;
    private PaymentSchedule paymentSchedule = PaymentSchedule.Monthly;
    private PaymentType paymentType = PaymentType.PrincipalAndInterest;

    public RepaymentResult() {}

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public RepaymentResult(Parcel in) {
        loanAmount = in.readDouble();
        interestRate = in.readDouble();
        loanTerm = in.readInt();
        resultPayment = in.readDouble();
        // Each int is looked up in values(): 2 gives Monthly and 1 gives InterestOnly. An int past
        // the end throws ArrayIndexOutOfBoundsException.
        paymentSchedule = PaymentSchedule.values()[in.readInt()];
        paymentType = PaymentType.values()[in.readInt()];
    }

    /**
     * Required by the Parcelable contract for unparceling; createFromParcel hands the parcel to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<RepaymentResult> CREATOR = new Parcelable.Creator<RepaymentResult>() {
        public RepaymentResult createFromParcel(Parcel in) {
            return new RepaymentResult(in);
        }

        public RepaymentResult[] newArray(int size) {
            return new RepaymentResult[size];
        }
    };

    public double getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(double loanAmount) {
        this.loanAmount = loanAmount;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
    }

    public int getLoanTerm() {
        return loanTerm;
    }

    public void setLoanTerm(int loanTerm) {
        this.loanTerm = loanTerm;
    }

    public double getResultPayment() {
        return resultPayment;
    }

    public void setResultPayment(double resultPayment) {
        this.resultPayment = resultPayment;
    }

    public PaymentSchedule getPaymentSchedule() {
        return paymentSchedule;
    }

    public void setPaymentSchedule(PaymentSchedule paymentSchedule) {
        this.paymentSchedule = paymentSchedule;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must mirror the Parcel constructor: double amount, double rate, int term,
        // double payment, then the schedule and type ordinals.
        out.writeDouble(loanAmount);
        out.writeDouble(interestRate);
        out.writeInt(loanTerm);
        out.writeDouble(resultPayment);
        // ordinal() needs a non-null value here, but the two enum setters accept null.
        out.writeInt(paymentSchedule.ordinal());
        out.writeInt(paymentType.ordinal());
    }
}
