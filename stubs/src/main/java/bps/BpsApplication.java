// Stand-in for the host platform: the Spring Boot application that runs the modules found under "bps".
package bps;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class BpsApplication {

	public static void main(String[] args) {
		SpringApplication.run(BpsApplication.class, args);
	}
}
