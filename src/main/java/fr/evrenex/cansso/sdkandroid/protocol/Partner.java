package fr.evrenex.cansso.sdkandroid.protocol;

/**
 * Enumération des partenaires incluant leurs identifiants.
 */
public enum Partner
{

    /** Free. */
    FREE("IFF"),
    /** Orange. */
    ORANGE(null);

    /** Identifiant Partenaire. */
    private final String mPartnerId;

    private Partner(final String pPartnerId)
    {
        mPartnerId = pPartnerId;
    }

    /**
     * Retournez le partnerId.
     * 
     * @return mPartnerId la partnerId
     */
    public final String getPartnerId()
    {
        return mPartnerId;
    }

}
