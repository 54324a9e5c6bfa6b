package solsatec.bluetooth.YSBluetoothCardReader;

/**
 * One card's text, as readCardnew() posts it to the app's Handler in message 30000003.
 */
public class IdentityCard
{
	public String name;
	/**
	 * Holds the decoded word, such as "男" for sex code "1", rather than the code.
	 */
	public String sex;
	public String ethnicity;
	public String birth;
	public String address;
	public String cardNo;
	public String authority;
	public String period;
	public String DN;
}
