package gr.belbefen.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Takes in every part by scanning gr.belbefen.tools beside its own package.
 */
@SpringBootApplication(scanBasePackages = {"gr.belbefen.tools", "gr.belbefen.example"})
public class ExampleApplication {

	public static void main(String[] args) {
		// Setting scanBasePackages replaces the default of this package, so gr.belbefen.example
		// must stay listed.
		SpringApplication.run(ExampleApplication.class, args);
	}
}
