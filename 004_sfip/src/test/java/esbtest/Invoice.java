package esbtest;

/** An application's own message class, outside the platform's packages. */
public class Invoice {
	public int total;
}
