package com.inet.config.structure.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.ConfigCondition;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.report.config.structure.model.key.ConfigKey;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Tests the rules of the settings-page structure: conditions, the unit number range check and saving.
 */
public class ConfigStructureTest {

    /**
     * Default "14"; the save test relies on it as the value after saving null.
     */
    private static final ConfigKey KEY = new ConfigKey( "structuretest.fontsize", "14", String.class );

    @Test
    public void conditionGeneratorBuildsVisibleAction()
    {
        ConditionGenerator generator = new ConditionGenerator();
        // The builder takes the property, then the operator, then the value, in that order.
        ConfigCondition condition = generator.createCondition().property( KEY ).equals().value( "{?USERDEFINED?}" );
        assertEquals( "structuretest.fontsize equals {?USERDEFINED?}",
                      condition.getKey() + " " + condition.getOperator() + " " + condition.getValue() );
        ConfigConditionAction action = generator.visibleActionFor( condition, "theme.action.defaultvalues" );
        // The action holds the same condition object, not a copy.
        assertSame( condition, action.getCondition() );
        assertEquals( "visible theme.action.defaultvalues", action.getAction() + " " + action.getKey() );
    }

    @Test
    public void unitNumberRange()
    {
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        ConfigValidator validator = new ConfigValidator( messages, new ConfigStructureSettings( null, Locale.ENGLISH ) );
        // Both bounds are inclusive: 9 and 20 produce no message.
        validator.validateUnitNumberRange( "size", "9", 9, 20, "px" );
        validator.validateUnitNumberRange( "size", "20", 9, 20, "px" );
        assertTrue( messages.isEmpty() );
        validator.validateUnitNumberRange( "size", "8", 9, 20, "px" );
        validator.validateUnitNumberRange( "size", "21", 9, 20, "px" );
        validator.validateUnitNumberRange( "size", "abc", 9, 20, "px" );
        // Messages are added in call order: 8 and 21 fail the range and "abc" is not a number, so
        // index 0 belongs to 8 and index 2 to "abc".
        assertEquals( 3, messages.size() );
        for( ConfigValidationMsg msg : messages ) {
            assertEquals( ConfigValidationMsg.Type.Error, msg.getType() );
            assertEquals( "size", msg.getKey() );
        }
        assertEquals( "8 px is out of range: allowed are 9 px to 20 px.", messages.get( 0 ).getMessage() );
        assertEquals( "\"abc\" is not a number.", messages.get( 2 ).getMessage() );
    }

    @Test
    public void saveWritesIntoCurrentConfiguration()
    {
        ConfigStructureSettings settings = new ConfigStructureSettings( ConfigurationManager.getInstance().getCurrent(),
                                                                        Locale.ENGLISH );
        // Saving null leaves the key on its default, so the value read back is "14".
        settings.save( KEY, null );
        assertEquals( "14", settings.getValue( KEY ) );
        // The settings' own value is set to "18" before saving "16": the configuration and the
        // original value become "16", while getValue keeps "18", so save does not overwrite the
        // edited values.
        settings.getValues().setProperty( KEY.getKey(), "18" );
        settings.save( KEY, "16" );
        assertEquals( "16", ConfigurationManager.getInstance().getCurrent().get( KEY.getKey() ) );
        assertEquals( "16", settings.getOriginalValue( KEY ) );
        assertEquals( "18", settings.getValue( KEY ) );
    }
}
