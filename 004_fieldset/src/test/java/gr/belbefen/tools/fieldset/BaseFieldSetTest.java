/*
 * Checks that BaseFieldSet lowercases names and matches them regardless of case, and strips
 * prefixes on extraction. It also checks that build uses the default fields only when the given
 * set is null or empty.
 */
package gr.belbefen.tools.fieldset;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;

import org.junit.jupiter.api.Test;

class BaseFieldSetTest {

	@Test
	void fieldSetsMatchCaseInsensitively() {
		FieldSet set = new BaseFieldSet("Id", "Owner.Name", "title");

		assertThat(set.hasField("ID")).isTrue();
		assertThat(set.hasAnyField("x", "TITLE")).isTrue();
		// True when the set holds a field other than those given: owner.name and title remain
		// besides id.
		assertThat(set.hasOtherField("id")).isTrue();
		assertThat(new BaseFieldSet("a").hasOtherField("A")).isFalse();
		assertThat(set.hasOtherField(List.of("ID", "owner.name", "Title"))).isFalse();
		assertThat(set.extractPrefixed("OWNER.").getFields()).containsExactly("name");
		// Matching prefixes are cut off: owner.name gives name and title gives tle.
		assertThat(set.extractPrefixed(List.of("owner.", "ti")).getFields()).containsExactlyInAnyOrder("name", "tle");
		assertThat(set.merge(new BaseFieldSet("Extra")).getFields()).containsExactlyInAnyOrder("id", "owner.name", "title", "extra");
		assertThat(set.getFields()).hasSize(3);
		assertThat(set.replace(new BaseFieldSet("Only")).ensure("More", "AND").getFields()).containsExactlyInAnyOrder("only", "more", "and");
		// Null and blank parts are skipped and the rest are joined with dots.
		assertThat(BaseFieldSet.asIndexer("owner", null, " ", "name")).isEqualTo("owner.name");
	}

	@Test
	void emptySetsAndDefaults() {
		FieldSet empty = new BaseFieldSet();

		assertThat(empty.isEmpty()).isTrue();
		assertThat(empty.hasField("id")).isFalse();
		assertThat(empty.hasOtherField("id")).isFalse();
		assertThat(empty.extractPrefixed("a.").isEmpty()).isTrue();
		assertThat(BaseFieldSet.build((FieldSet) null, "id").getFields()).containsExactly("id");
		assertThat(BaseFieldSet.build(List.of(), "Id").getFields()).containsExactly("id");
		FieldSet given = new BaseFieldSet("name");
		assertThat(BaseFieldSet.build(given, "id").getFields()).containsExactly("name");
		// For empty input build returns a new set, and the given empty set stays empty.
		assertThat(BaseFieldSet.build(empty, "id")).isNotSameAs(empty);
		assertThat(empty.isEmpty()).isTrue();
		assertThat(new BaseFieldSet("id").replace(empty).isEmpty()).isTrue();
	}
}
